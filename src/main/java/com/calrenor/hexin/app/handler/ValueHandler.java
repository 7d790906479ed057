/*
 * Base of the handlers built by HandlerFactory. initialize must run first: it creates the value
 * counter and records the node's version and the node itself. getCount returns -1 before
 * initialize, while an initialized but empty handler returns 0. getSecondaryValue reports a page
 * node's status only when the type id is 4001, and -1 otherwise.
 */
package com.calrenor.hexin.app.handler;

import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.util.collection.StringList;

public class ValueHandler extends BaseHandler {
   protected StringList counter;
   protected BaseNode source;

   public void initialize(BaseNode node) {
      this.counter = new StringList();
      if(node != null) {
         this.primaryValue = node.getVersion();
         this.source = node;
      }

   }

   public void addValue(int value) {
      // Zero and negative values are ignored, as are calls made before initialize.
      if(value > 0 && this.counter != null) {
         this.counter.add(Integer.valueOf(value));
      }

   }

   public int getCount() {
      return this.counter != null?this.counter.size():-1;
   }

   @Override
   public int getSecondaryValue() {
      return this.source != null && this.source.getTypeId() == 4001?((PageNode)this.source).getStatus():-1;
   }

   @Override
   public int getTypeCode() {
      return 3001;
   }
}
