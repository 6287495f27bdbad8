/*
 * Holds whether a binding exists, plus the bound name and photo address.
 */
package com.syterio.cityexpress.model.bean;

public class IsBind {
    public boolean bind;
    public String name;
    public String photoUrl;
}
