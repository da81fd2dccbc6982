/*
 * Exposes the library's string resource ids through static methods of the nested class string, so
 * callers write, for example, WinBaseRes.string.sdk_network_fail() instead of naming R directly.
 * Each method just returns the matching R.string field.
 */
package net.zenvotro.winbase;

/**
 * 基础库使用的资源 id
 */
public class WinBaseRes {

    public static class string {

        public static int sdk_need_navi_first() {
            return R.string.sdk_need_navi_first;
        }

        public static int sdk_no_active_network() {
            return R.string.sdk_no_active_network;
        }

        public static int sdk_network_fail() {
            return R.string.sdk_network_fail;
        }

        public static int input_password() {
            return R.string.input_password;
        }

        public static int reminder_time_out() {
            return R.string.reminder_time_out;
        }

        public static int activate_app() {
            return R.string.activate_app;
        }

        public static int exsit_app() {
            return R.string.exsit_app;
        }
    }
}
