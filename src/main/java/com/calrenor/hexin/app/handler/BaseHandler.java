/*
 * Base holding two int values that stay 0 unless a subclass sets them, plus type code 3000, which
 * subclasses override.
 */
package com.calrenor.hexin.app.handler;

public class BaseHandler {
   protected int primaryValue = 0;
   protected int secondaryValue = 0;

   public int getPrimaryValue() {
      return this.primaryValue;
   }

   public int getSecondaryValue() {
      return this.secondaryValue;
   }

   public int getTypeCode() {
      return 3000;
   }
}
