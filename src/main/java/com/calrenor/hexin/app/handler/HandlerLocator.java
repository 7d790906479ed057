/*
 * Looks up nodes in the NodeStore of the given AppFrameBase and passes them to the HandlerFactory
 * from AppSession, so each call builds new objects rather than returning cached ones. findHandler
 * goes from a node id to a handler. findAdapter goes back from a handler to its node and then to
 * one item of that node. A missing store, node or field at any step ends the lookup with null.
 */
package com.calrenor.hexin.app.handler;

import com.calrenor.hexin.app.AppFrameBase;
import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.MenuNode;
import com.calrenor.hexin.app.node.NodeStore;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.component.model.ComponentModelBase;

public class HandlerLocator {
   private AppFrameBase dataSource;

   public HandlerLocator(AppFrameBase dataSource) {
      this.dataSource = dataSource;
   }

   public ValueHandler findHandler(int id) {
      ValueHandler handler = null;
      NodeStore store = this.dataSource.getDataService();
      if(store != null) {
         BaseNode node = store.getNode(id);
         if(node != null) {
            handler = AppSession.getHandlerFactory().createHandler(node);
         }
      }

      return handler;
   }

   public ComponentModelBase findAdapter(ValueHandler handler, int index) {
      ComponentModelBase adapter = null;
      // A negative index returns null before the store is touched. Upper bounds are left to
      // getItem and getChild.
      if(handler != null && index >= 0) {
         NodeStore store = this.dataSource.getDataService();
         if(store != null) {
            // Looks the node up by the handler's primary value, which ValueHandler.initialize sets
            // from the node's getVersion(), not by the id given to findHandler.
            BaseNode node = store.getNode(handler.getPrimaryValue());
            if(node != null) {
               DataField field;
               if(node instanceof PageNode) {
                  field = ((PageNode)node).getItem(index);
               } else if(node instanceof MenuNode) {
                  field = ((MenuNode)node).getChild(index);
               } else {
                  field = null;
               }

               if(field != null) {
                  adapter = AppSession.getHandlerFactory().createAdapter(field);
               }
            }
         }
      }

      return adapter;
   }
}
