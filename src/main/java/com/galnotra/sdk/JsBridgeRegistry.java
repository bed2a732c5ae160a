/*
 * Keeps one shared registry that maps jsbridge URL strings to JsBridgeHandler objects, reached
 * through getInstance. Handlers are stored under their url field and looked up by exact string
 * match.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

public class JsBridgeRegistry {
   public static final String VIP_CLOSE_URL = "jsbridge://lilith_vip_close";
   public static final String VIP_HIDE_EXIT_BTN_URL = "jsbridge://lilith_vip_hide_exit_btn";
   public static final String VIP_HIDE_TITLE_BAR_URL = "jsbridge://lilith_vip_hide_title_bar";
   public static final String VIP_SHOW_EXIT_BTN_URL = "jsbridge://lilith_vip_show_exit_btn";
   public static final String VIP_SHOW_TITLE_BAR_URL = "jsbridge://lilith_vip_show_title_bar";
   /**
    * Holds one handler per url: a later put with the same url replaces the earlier handler.
    */
   public Map<String, JsBridgeHandler> handlers = new HashMap<>();

   public static JsBridgeRegistry getInstance() {
      return JsBridgeRegistry.InstanceHolder.getInstance();
   }

   public JsBridgeHandler createHandler(String url) {
      JsBridgeHandler handler = new JsBridgeHandler();
      handler.url = url;
      // The new handler is registered right away, replacing any earlier handler for the same url.
      this.handlers.put(url, handler);
      return handler;
   }

   public void registerHandler(JsBridgeHandler handler) {
      this.handlers.put(handler.url, handler);
   }

   public JsBridgeHandler getHandler(String url) {
      // Returns null when no handler is registered for the url.
      return this.handlers.get(url);
   }

   /**
    * The instance is created when this holder class is first initialized, which the JVM does once,
    * on first access.
    */
   public static class InstanceHolder {
      public static final JsBridgeRegistry instance = new JsBridgeRegistry();

      public static JsBridgeRegistry getInstance() {
         return instance;
      }
   }
}
