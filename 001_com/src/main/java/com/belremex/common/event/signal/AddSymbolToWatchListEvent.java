/*
 * Carries a request to add one symbol to a watch list. The event is tagged with the user id read
 * from the JVM system property "userId" at the moment it is built.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;

   public class AddSymbolToWatchListEvent extends RemoteAsyncEvent {
       private String symbol;

       private String  userId ;

       public AddSymbolToWatchListEvent(String key, String receiver) {
           super(key, receiver);
           // System.getProperty returns null when the property is not set, so userId stays null
           // unless setUserId is called later.
           userId = System.getProperty("userId");
       }

      public AddSymbolToWatchListEvent(String key, String receiver, String symbol) {
          super(key, receiver);
          this.symbol = symbol;
          userId =  System.getProperty("userId");
      }

        public String getSymbol() {
             return symbol;
          }

        public String getUserId() {
            return userId;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public void setUserId(String userId) {
             this.userId = userId;
        }
   }
