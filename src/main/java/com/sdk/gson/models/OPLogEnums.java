package com.sdk.gson.models;

/**
 * Action log names, one enum per screen; OpLogReporter logs a constant's name. A name is the
 * screen's letter, then t (text field focused), b (button), c (check box) or l (list item), then
 * the target, e.g. tp phone, tc code, tpw password, ta account, bc send code, bcl close or back,
 * bs customer service, bsg one-key login, bsl/bsu/bsp switch to login/account/phone.
 */
public class OPLogEnums {

    /** Auto login: switch account. */
    public enum OPPosition_G {
        /**
         * The logged text is the constant's own name, so renaming a constant changes what is
         * recorded for that action.
         */
        gbc
    }

    /** Login page, phone and SMS-code side. */
    public enum OPPosition_LP {
        ltp, ltc, lbc, lblg, lbr, lbf, lbh, lbsg, lbs, lbsu
    }

    /** Login page, account and password side. */
    public enum OPPosition_LU {
        /**
         * The account side mirrors the phone side: lbs pairs with ubs, and lbsu with ubsp as the
         * switch to the other side.
         */
        uta, utpw, ube, ula, ubd, ublg, ubr, ubf, ubh, ubsg, ubs, ubsp
    }

    /** Register with phone. */
    public enum OPPosition_RP {
        rtp, rtc, rtpw, rbe, rbs, rbc, rbr, rbsu, rbsg, rbsl, rcua, rbua
    }

    /** Register with account name. */
    public enum OPPosition_RU {
        /**
         * Each enum has its own first letter (o here; j, w, h, i, c and m below), so a logged name
         * alone tells which screen it came from.
         */
        ota, otpw, obe, obs, obr, obsp, obsg, obsl, ocua, obua
    }

    /** Find password by phone. */
    public enum OPPosition_FP {
        ftp, ftc, fbcl, fbc, fbf
    }

    /** Find password: choose the account. */
    public enum OPPosition_FPA {
        jbcl, jla
    }

    /** Find password: set the new password. */
    public enum OPPosition_FPW {
        wtpw, wbcf, wbcl
    }

    /** History accounts. */
    public enum OPPosition_FA {
        hbcl, hla
    }

    /** Real name. */
    public enum OPPosition_RN {
        itic, itn, ibcl, ibau
    }

    /** Bind a phone. */
    public enum OPPosition_BP {
        btp, btc, btpw, bbe, bbcl, bbc, bbb, bbsu
    }

    /** Bind an account name. */
    public enum OPPosition_BU {
        cta, ctpw, cbe, cbcl, cbb, cbsp
    }

    /** Account main page. */
    public enum OPPosition_MP {
        mbsg, mblg, mbr, mbua
    }
}
