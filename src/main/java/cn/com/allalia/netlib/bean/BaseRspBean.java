/*
 * Empty serializable response type, emitted when a successful response has no data.
 */
package cn.com.allalia.netlib.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class BaseRspBean implements Serializable {
}
