/*
 * Describes one resource entry as a Serializable bean whose fields are set and read only through
 * plain accessors, with nothing validated or computed. It declares no serialVersionUID, so any
 * change to the field list alters its default serialized form.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

public class Resource implements Serializable{

    /**
     * resId is numeric while sResId below is a separate String, and neither is derived from the
     * other.
     */
    private Long resId ;
    private Integer resType;
    private String resUrl;
    private String resIntr;
    private Date uploadTime;
    private String codeVar1;
    private String resName;
    private String sResId;

    public String getCodeVar1() {
		return codeVar1;
	}

	public void setCodeVar1(String codeVar1) {
		this.codeVar1 = codeVar1;
	}

	public Long getResId() {
        return resId;
    }

    public void setResId(Long resId) {
        this.resId = resId;
    }

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResIntr() {
        return resIntr;
    }

    public void setResIntr(String resIntr) {
        this.resIntr = resIntr;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	/**
	 * Under JavaBeans naming the getter getsResId maps to the property sResId, and that is the
	 * name reflection-based binders see.
	 */
	public String getsResId() {
		return sResId;
	}

	public void setsResId(String sResId) {
		this.sResId = sResId;
	}
    
    
}
