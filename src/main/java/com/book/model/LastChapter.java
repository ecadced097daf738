/*
 * Bean holding three pairs of a type string and a date, with prefixes b, a and c (btype/badd,
 * atype/aadd, ctype/cadd). It has only accessors and no logic. Each pair is set independently, so
 * any of them may be null.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

public class LastChapter implements Serializable {

    private String btype;
    private Date badd;
    private String atype;
    private Date aadd;
    private String ctype;
    private Date cadd;

    public Date getAadd() {
        return aadd;
    }

    public void setAadd(Date aadd) {
        this.aadd = aadd;
    }

    public String getAtype() {
        return atype;
    }

    public void setAtype(String atype) {
        this.atype = atype;
    }

    public Date getBadd() {
        return badd;
    }

    public void setBadd(Date badd) {
        this.badd = badd;
    }

    public String getBtype() {
        return btype;
    }

    public void setBtype(String btype) {
        this.btype = btype;
    }

    public Date getCadd() {
        return cadd;
    }

    public void setCadd(Date cadd) {
        this.cadd = cadd;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }
}
