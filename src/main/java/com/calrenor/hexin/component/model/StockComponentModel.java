/*
 * Stock component model that reads the stock name and flag from its bound DataField, treated as a
 * ListItem.
 */
package com.calrenor.hexin.component.model;

import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.ListItem;

public class StockComponentModel extends ComponentModelBase
{
    @Override
    public int getTypeCode()
    {
        return 1019;
    }

    public String getStockName()
    {
        // Unbound, the getters return null or 0; a bound field that is not a ListItem makes the
        // cast throw ClassCastException.
        if (model != null)
        {
            return ((ListItem) model).getIconName();
        }
        return null;
    }

    public int getStockFlag()
    {
        if (model != null)
        {
            return ((ListItem) model).getData();
        }
        return 0;
    }

    @Override
    public void bind(DataField dataField)
    {
        super.bind(dataField);
        if (dataField != null)
        {
            // Runs after super.bind has stored the field; a field of type 4006 is cast to ListItem
            // and prepared.
            if (dataField.getType() == 4006)
            {
                ((ListItem) dataField).prepare();
            }
        }
    }

}
