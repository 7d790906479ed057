/*
 * Handler made for kind-8 menu nodes. On initialize it records the given node's child values in
 * the inherited counter, then copies the children of node 3998 from the app frame's data service
 * into a local list. findMatchingIndex then picks a position in that list for a code. Both node
 * reads apply only when the node's type id is 4002. Otherwise the counter stays empty or the list
 * stays null.
 */
package com.calrenor.hexin.app.handler;

import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.ListItem;
import com.calrenor.hexin.app.node.MenuNode;

import java.util.ArrayList;

public class ListHandler extends ValueHandler {
   private ArrayList<ListItem> items;

   @Override
   public void initialize(BaseNode node) {
      super.initialize(node);
      // The order matters: super.initialize creates counter, and pushItemsToCounter then fills it.
      this.pushItemsToCounter(node);
      this.loadItems();
   }

   private void pushItemsToCounter(BaseNode node) {
      if(node != null && node.getTypeId() == 4002) {
         MenuNode menuNode = (MenuNode)node;
         int count = menuNode.getChildCount();

         for(int i = 0; i < count; ++i) {
            if(this.counter != null) {
               int value = menuNode.getChildValue(i);
               this.counter.add(Integer.valueOf(value));
            }
         }
      }

   }

   private void loadItems() {
      BaseNode node = AppSession.getAppFrame().getDataService().getNode(3998);
      if(node != null && node.getTypeId() == 4002) {
         MenuNode menuNode = (MenuNode)node;
         int count = menuNode.getChildCount();
         this.items = new ArrayList();

         for(int i = 0; i < count; ++i) {
            ListItem item = menuNode.getChild(i);
            this.items.add(item);
         }
      }

   }

   // Keeps the given index if its item matches the code; otherwise searches from index 1
   // (from 0 for the special code) and falls back to 0 for code 2790
   public int findMatchingIndex(int code, int index) {
      // Requires loadItems to have found node 3998. Otherwise items is null and size() throws
      // NullPointerException.
      int size = this.items.size();
      if(index >= size || index < 0 || !this.items.get(index).matches(code)) {
         index = -1;
      }

      if(index == -1) {
         int start = 0;
         if(!this.isSpecialCode(code)) {
            start = 1;
         }

         for(int i = start; i < size; ++i) {
            if(this.items.get(i).matches(code)) {
               index = i;
               break;
            }
         }

         // Example with 5 items: code 2790 and index 7 is out of range, so index becomes -1. The
         // search from 1 finds nothing, and the result is 0. Any other unmatched code returns -1.
         if(index == -1 && code == 2790) {
            index = 0;
         }
      }

      return index;
   }

   private boolean isSpecialCode(int code) {
      return code == 2279;
   }

   @Override
   public int getTypeCode() {
      return 3002;
   }
}
