/*
 * Holds app-wide constants read by the connection tasks and screens: the bearer prefix and connect
 * timeout for requests, user-facing texts, endpoint URLs built on URL_BASE, and numeric package
 * and permission IDs. Request tasks concatenate TOKEN with the stored token for the Authorization
 * header and pass the URL_* strings straight to java.net.URL. Most fields are static final
 * literals, which Java inlines into the classes that use them at compile time.
 */
package si.galnedex.b2c.sparmobil.Helper;

public class Constants {

    /**
     * Ends with a space so that TOKEN + token forms a header value such as "Bearer abc123".
     */
    public static final String TOKEN = "Bearer ";
    /**
     * Passed to setConnectTimeout in the connection tasks, so it is in milliseconds: 3000 allows 3
     * seconds to connect.
     */
    public static final int TIME_OUT = 3000;
    public static final String VOUCHER_CODE = "voucherCode";
    public static final String REDIRECT_WEBVIEW_URL = "redirectWebViewUrl";
    public static final String VOUCHER_ID = "voucherId";
    public static final String PACKAGE_ID = "packageId";
    public static int ERROR_UNKNOWN = 10;

    public static final String APP_TEXT_LOGIN = "Pozdravljeni v aplikaciji SPAR MOBIL, ki vam omogoča še enostavnejše in hitrejše upravljanje vašega razmerja SPAR MOBIL.";
    /**
     * Format string with a single %s placeholder, to be filled through String.format.
     */
    public static final String APP_TEXT_BUBBLE = "Na voljo imate še %s dni, da porabite svoje dobroimetje.";
    /**
     * Also takes exactly one %s argument.
     */
    public static final String APP_TEXT_SMS = "Vrednostnica SPAR MOBIL: %s. Vrednostnico vpiši v aplikacijo SPAR MOBIL in napolni svoj račun.";

    public static final String POPUP_TEXT_HTTP_ERROR_TITLE = "Sistemska napaka";
    public static final String POPUP_TEXT_HTTP_ERROR = "Sistemska napaka, prosimo, poskusite pozneje.";
    public static final String POPUP_TEXT_NO_CONNECTION = "Ste brez spletne povezave";
    public static final String POPUP_TEXT_BRUIT_FORCE = "Presegli ste število zahtev za novo kodo. Ponovna prijava bo mogoče čez 15 minut.";
    public static final String POPUP_TEXT_TITLE = "Opozorilo";
    public static final String POPUP_TEXT_TITLE_NOTIFICATION = "Obvestilo";
    public static final String POPUP_TEXT_LOGIN_SUCCESS_TITLE = "Prijava je uspela";
    public static final String POPUP_TEXT_LOGIN_SUCCESS = "Čestitamo, zdaj lahko začnete uporabljati aplikacijo SPAR MOBIL.";
    public static final String POPUP_TEXT_NOT_SPAR_MSISDN_TITLE = "Prijava ni uspešna";
    public static final String POPUP_TEXT_NOT_SPAR_MSISDN = "Vpisana telefonska številka ni številka SPAR Mobil.";
    public static final String POPUP_TEXT_RESEND_CODE = "Koda za prijavo je bila ponovno poslana na vašo številko.";
    public static final String POPUP_TEXT_REFRESH = "Osvežujem podatke";
    public static final String POPUP_TEXT_VOUCHER_FILL_SUCCESS_TITLE = "Polnitev računa je uspela";
    public static final String POPUP_TEXT_VOUCHER_FILL_SUCCESS = "Izberite ustrezen paket SPAR MOBIL.";
    public static final String POPUP_TEXT_VOUCHER_FILL_FAIL_TITLE = "Polnitev računa ni uspela";
    public static final String POPUP_TEXT_VOUCHER_FILL_FAIL = "Prosimo, poskusite ponovno. V primeru težav nas pokličite na 040 000 000.";
    public static final String POPUP_TEXT_VOUCHER_TO_LOW_TITLE = "Aktivacija paketa ni uspela";
    public static final String POPUP_TEXT_VOUCHER_TO_LOW = "Na računu nimate dovolj dobroimetja. Prosimo, napolnite svoj račun.";
    public static final String POPUP_TEXT_PACKAGE_ACTIVATE_SUCCESS = "Aktivacija paketa uspešna";
    public static final String POPUP_TEXT_PACKAGE_ACTIVATE_FAIL = "Paket ni uspešno aktiviran.";
    public static final String POPUP_TEXT_SEND_VOUCHER_SUCCESS_TITLE = "Uspešna polnitev";
    /**
     * Ends with a space so that a value can be appended directly after it.
     */
    public static final String POPUP_TEXT_SEND_VOUCHER_SUCCESS = "Uspešno ste napolnili račun številke ";
    public static final String POPUP_TEXT_SEND_VOUCHER_ERROR_TITLE = "Neuspešna polnitev";
    /**
     * ERROR_1 and ERROR_2 wrap a value inserted between them: ERROR_1 ends with a space and
     * ERROR_2 starts with one, and ERROR_2 carries a line break before its last sentence.
     */
    public static final String POPUP_TEXT_SEND_VOUCHER_ERROR_1 = "Pri polnjenju računa številke ";
    public static final String POPUP_TEXT_SEND_VOUCHER_ERROR_2 = " je prišlo do napake.\nPoskusite ponovno.";
    public static final String POPUP_TEXT_NO_MORE_REQUESTS_FOR_A_DAY = "Skupna vrednost nakupa je lahko največ 50 EUR v tekočem dnevu. Obiščite nas ponovno jutri.";
    public static final String POPUP_TEXT_NO_MORE_REQUESTS_FOR_A_DAY_TITLE = "Obvestilo";

    public static final String PREFS_NAME = "spar_prefs";

    public static final String URL_QUESTION_AND_ANSWERE = "https://www.carrier.example/q-and-a";
    public static final String URL_GENERAL_CONDITIONS = "https://www.carrier.example/splosni-pogoji-vdelava";

    public static final String HEADER_TITLE_PACKAGES = "Paketi";
    public static final String HEADER_TITLE_CREDIT_CARD = "Polnjenje računa";
    public static final String HEADER_TITLE_HISTORY_CHARGE = "Pretekle polnitve";
    public static final String HEADER_TITLE_VOUCHER_LIST = "Pretekli nakupi";
    public static final String HEADER_TITLE_PACKAGE_DETAIL = "Podrobnosti paketa";
    public static final String HEADER_TITLE_VOUCHER = "Polnjenje dobroimetja";
    public static final String HEADER_TITLE_VOUCHER_SEND = "Pošlji vrednostnico";
    public static final String HEADER_TITLE_VOUCHER_DETAIL = "Podrobnosti vrednostnice";
    public static final String HEADER_TITLE_QUESTION_AND_ANSWERE = "Pomoč in podpora";
    public static final String HEADER_TITLE_TERMS_OF_USE = "Pravila in pogoji";
    public static final String HEADER_TITLE_SETTINGS = "Nastavitve";

    public static final String PACKAGE_ICON_DATA = "DATA";
    public static final String PACKAGE_ICON_SMS = "SMS";
    public static final String PACKAGE_ICON_CALL = "CALL";

    public static final int PERMISSION_SMS = 13;
    public static final String MSG_PERMISSION_SMS = "Aplikacija potrebuje dovoljenje, da lahko pošlja sporočila.";

    public static final String CAS_ZA_NOVOSTI_TITLE = "Čas za novosti";
    public static final String CAS_ZA_NOVOSTI_TEXT = "Spar mobil ima za vas nekaj novega. Posodobite aplikacijo in preverite.";

    /**
     * Has no trailing slash: the endpoint paths below start with /, while URL_VERSION has none and
     * is joined with a separator.
     */
    public static final String URL_BASE = "https://api.carrier.example";
    /**
     * The auth endpoints share the /api/v1 prefix with every other path built on URL_BASE in this
     * class.
     */
    public static final String URL_INIT = URL_BASE + "/api/v1/auth/init";
    public static final String URL_VERIFY = URL_BASE + "/api/v1/auth/verify";
    public static final String URL_SESSION_CHECK = URL_BASE + "/api/v1/auth/check";
    public static final String URL_DASHBOARD = URL_BASE + "/api/v1/dashboard";
    public static final String URL_PACKAGE = URL_BASE + "/api/v1/package";
    /**
     * Base voucher endpoint; VoucherTask POSTs JSON here, and VoucherTransactionActivateTask
     * appends /{id}/activate to it.
     */
    public static final String URL_VOUCHER = URL_BASE + "/api/v1/voucher";
    /**
     * TYPES, INIT and CHECK are the same URL as URL_VOUCHER; the tasks tell the calls apart by
     * method and body, using GET for types and a form-encoded POST for init.
     */
    public static final String URL_VOUCHER_TYPES = URL_VOUCHER;
    public static final String URL_VOUCHER_INIT = URL_VOUCHER;
    public static final String URL_VOUCHER_CHECK = URL_VOUCHER;
    /**
     * Has no id segment; VoucherTransactionActivateTask builds the per-transaction activation path
     * itself.
     */
    public static final String URL_VOUCHER_ACTIVATE = URL_VOUCHER + "/activate";
    /**
     * Sent by VoucherTask as the "return" field of its JSON body; VoucherInitTask sends the
     * literal app:return instead.
     */
    public static final String URL_REDIRECT = "http://test_redirect.com";
    /**
     * Relative to URL_BASE and without a leading slash; CheckVersionTask joins the two with "/".
     */
    public static final String URL_VERSION = "api/v1/version";


    //SPAR Mobile paketi
    public static final int PACKAGE_ID_SPAR_300 = 1630;
    public static final int PACKAGE_ID_SPAR_500 = 1631;
    public static final int PACKAGE_ID_SPAR_3000 = 1274;
    public static final int PACKAGE_ID_SPAR_4000 = 1596;
    public static final int PACKAGE_ID_SPAR_3G = 1275;
    public static final int PACKAGE_ID_SPAR_BALKAN = 1480;


}
