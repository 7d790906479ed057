/*
 * Empty serializable root for request beans; subclasses add the fields that are sent.
 */
package cn.com.allalia.netlib.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class BaseReqBean implements Serializable {

}
