/*
 * Base for component models bound to a DataField: bind copies the field's primary value and keeps
 * the field as model, which getName and subclasses read.
 */
package com.calrenor.hexin.component.model;

import com.calrenor.hexin.app.handler.BaseHandler;
import com.calrenor.hexin.app.node.DataField;

public abstract class ComponentModelBase extends BaseHandler
{
    protected final byte[] lock = new byte[0];

    protected String modelName = "EQComponentModel";

    @Override
    public int getTypeCode()
    {
        return 1000;
    }

    public void bind(DataField dataField)
    {
        // A null field is ignored, leaving any earlier binding in place.
        if (dataField != null)
        {
            this.primaryValue = dataField.getPrimaryValue();
            this.model = dataField;
        }
    }

    public String getName()
    {
        return model != null ? model.getName() : null;
    }

    protected DataField model;
}
