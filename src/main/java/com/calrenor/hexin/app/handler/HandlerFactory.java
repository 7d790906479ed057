/*
 * Turns nodes from the node store into ready-to-use handlers, and data fields into component
 * models. The handler class is chosen from the node's class and its kind codes. initialize then
 * receives the same node, so the handler carries the node's version and contents before it is
 * returned. Unrecognized nodes or fields, and null input, yield null, so callers must check the
 * result.
 */
package com.calrenor.hexin.app.handler;

import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.ListItem;
import com.calrenor.hexin.app.node.MenuNode;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.app.request.GroupRequest;
import com.calrenor.hexin.app.request.CodeRequest;
import com.calrenor.hexin.app.request.BlockRequest;
import com.calrenor.hexin.app.request.SetRequest;
import com.calrenor.hexin.app.request.NameListRequest;
import com.calrenor.hexin.app.request.ColumnRequest;
import com.calrenor.hexin.app.request.TenPageRequest;
import com.calrenor.hexin.app.request.GridRequest;
import com.calrenor.hexin.component.model.ComponentModelBase;
import com.calrenor.hexin.component.model.StockComponentModel;

public class HandlerFactory {
   public ValueHandler createHandler(BaseNode node) {
      if(node == null) {
         return null;
      } else {
         ValueHandler handler = null;
         if(node instanceof MenuNode) {
            MenuNode menuNode = (MenuNode)node;
            // Kind 8 is tested before kind 1, so a menu node that reports both gets a ListHandler.
            if(menuNode.isKind8()) {
               handler = new ListHandler();
            } else if(menuNode.isKind1()) {
               handler = new ColumnRequest();
            }
         } else if(node instanceof PageNode) {
            PageNode pageNode = (PageNode)node;
            // Codes 2–5 and 11 share GroupRequest. Codes not listed, such as 1 or 8, leave handler
            // null and the method returns null.
            switch(pageNode.getKindCode()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
               handler = new GroupRequest();
               break;
            case 6:
               handler = new BlockRequest();
               break;
            case 7:
               handler = new SetRequest();
               break;
            case 9:
               // Only sub-kinds 103 and 102 produce a handler. Any other sub-kind under kind 9
               // yields null.
               int subKind = pageNode.getSubKind();
               if(subKind == 103) {
                  handler = new NameListRequest();
               } else if(subKind == 102) {
                  handler = new CodeRequest();
               }
               break;
            case 10:
               handler = new TenPageRequest();
               break;
            case 12:
               handler = new GridRequest();
            }
         }

         // initialize runs only on a created handler and receives the same node, so ValueHandler
         // records that node's version as the primary value.
         if(handler != null) {
            handler.initialize(node);
         }

         return handler;
      }
   }

   public ComponentModelBase createAdapter(DataField field) {
      if(field == null) {
         return null;
      } else {
         ComponentModelBase adapter = null;
         // Only list items of kind 7 get a model. bind attaches the field before the model is
         // returned.
         if(field instanceof ListItem && ((ListItem)field).getKind() == 7) {
            adapter = new StockComponentModel();
         }

         if(adapter != null) {
            adapter.bind(field);
         }

         return adapter;
      }
   }
}
