/*
 * Request header fields; the branch id starts as "BJ00000" and the others as empty strings.
 */
package cn.com.allalia.netlib.bean;

import android.support.annotation.Keep;

@Keep
public class HeadBean {

    public String h_branch_id = "BJ00000";
    public String h_term_type = "";
    public String h_session_id = "";
    public String h_uid = "";
    public String h_appid = "";
}
