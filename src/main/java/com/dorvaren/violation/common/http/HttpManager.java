/*
 * Central access point for the shared HTTP clients. Each accessor checks its Infozr field and
 * calls that client's registerInstance when the field is null. It then returns whatever the field
 * holds, so it relies on registerInstance filling the field, as FaDanHttp.registerInstance does
 * through setFaDanHttp.
 */
package com.dorvaren.violation.common.http;

public class HttpManager {
    public static UserHttp UserHttp() {
        if (Infozr.userHttp == null) {
            UserHttp.registerInstance();
        }
        return Infozr.userHttp;
    }
    public static IndexHttp IndexHttp() {
        if (Infozr.indexHttp == null) {
            IndexHttp.registerInstance();
        }
        return Infozr.indexHttp;
    }
    public static NianJianHttp NianJianHttp() {
        if (Infozr.nianJianHttp == null) {
            NianJianHttp.registerInstance();
        }
        return Infozr.nianJianHttp;
    }

    public static VipHttp VipHttp() {
        if (Infozr.vipHttp == null) {
            VipHttp.registerInstance();
        }
        return Infozr.vipHttp;
    }
    /**
     * FaDanHttp.registerInstance reuses its own cached instance, so repeated registration keeps
     * handing back the same object.
     */
    public static FaDanHttp FaDanHttp() {
        if (Infozr.faDanHttp == null) {
            FaDanHttp.registerInstance();
        }
        return Infozr.faDanHttp;
    }
    /**
     * Holds one shared reference per client. The setters overwrite without checks, so the most
     * recently registered instance is what every later accessor call returns.
     */
    public static class Infozr {
        private static UserHttp userHttp;
        private static IndexHttp indexHttp;
        private static NianJianHttp nianJianHttp;
        private static VipHttp vipHttp;
        private static FaDanHttp faDanHttp;

        public static void setFaDanHttp(FaDanHttp instance) {
            Infozr.faDanHttp = instance;
        }


        public static void setUserHttp(UserHttp instance) {
            Infozr.userHttp = instance;
        }

        public static void setIndexHttp(IndexHttp instance) {
            Infozr.indexHttp = instance;
        }

        public static void setNianJianHttp(NianJianHttp instance) {
            Infozr.nianJianHttp = instance;
        }

        public static void setVipHttp(VipHttp instance) {
            Infozr.vipHttp = instance;
        }
    }
}
