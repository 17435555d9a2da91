/*
 * Serializable value object that mirrors a JSON response with a numeric cmd and an ext object. The
 * ext object nests resp_generate_access_token, which holds a token string. The nested static
 * classes Ext and ExtReq follow that nesting, and their field names match the JSON keys shown in
 * the class comment. Each class offers a no-argument constructor plus getters and setters, as well
 * as a constructor that fills all of its fields.
 */
package com.solmeno.circle.bean.ui;

import java.io.Serializable;

/**
 *
 *  {"cmd":137,"ext":{"resp_generate_access_token":{"token":"<token>"}}}
 */
public class GetPYQTokenResponseVO implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -1050052428577254802L;

    /**
     * Boxed Integer, so unlike int it can hold null when no command value is set.
     */
    private Integer cmd;
    private Ext ext;


    public static class Ext implements Serializable {

        private static final long serialVersionUID = 1188348595914268017L;

        /**
         * The underscore name matches the JSON key exactly.
         */
        private ExtReq resp_generate_access_token;

        public Ext() {

        }

        public Ext(ExtReq req) {
            resp_generate_access_token = req;
        }

        public ExtReq getResp_generate_access_token() {
            return resp_generate_access_token;
        }

        public void setResp_generate_access_token(ExtReq resp_generate_access_token) {
            this.resp_generate_access_token = resp_generate_access_token;
        }
    }

    public static class ExtReq implements Serializable {

        private static final long serialVersionUID = -4006029654731272572L;

        private String token;

        public ExtReq(String token) {
            this.token = token;
        }

        public ExtReq() {

        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    public GetPYQTokenResponseVO() {

    }

    public GetPYQTokenResponseVO(Integer cmd, Ext ext) {
        this.cmd = cmd;
        this.ext = ext;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public Integer getCmd() {
        return cmd;
    }

    public void setCmd(Integer cmd) {
        this.cmd = cmd;
    }
}
