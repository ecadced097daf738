/*
 * Holds one repair entry as a mutable bean in which every field is a wrapper or reference type
 * that stays null until set. Each field is read and written only through its paired getter and
 * setter, with no checks and no derived values. The class implements Serializable without
 * declaring serialVersionUID, so the JVM derives the stream version from the class shape. Adding,
 * removing or retyping a field makes previously serialized instances unreadable.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

public class Repair implements Serializable {

    private Long repairId;
    private Long chapterId;
    private Boolean iscur;
    /**
     * start and end are stored independently, and nothing here requires start to be at most end or
     * either one to be non-null.
     */
    private Integer start;
    private Integer end;
    private Date useTime;
    private Integer adjustment;
    private String record;
    private String codeVar1;
    private String codeVar2;
    /**
     * The Date setters store the caller's object reference, so later changes to that Date show up
     * here.
     */
    private Date createTime;
    
    /**
     * orecord has its own accessors apart from record, and this class never keeps the two strings
     * in step.
     */
    private String orecord;
    
 
    public String getCodeVar1() {
		return codeVar1;
	}
	public void setCodeVar1(String codeVar1) {
		this.codeVar1 = codeVar1;
	}
	public String getCodeVar2() {
		return codeVar2;
	}
	public void setCodeVar2(String codeVar2) {
		this.codeVar2 = codeVar2;
	}
	
    public Long getRepairId() {
        return repairId;
    }
    public void setRepairId(Long repairId) {
        this.repairId = repairId;
    }
    public Long getChapterId() {
        return chapterId;
    }
    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }
    public Boolean getIscur() {
        return iscur;
    }
    public void setIscur(Boolean iscur) {
        this.iscur = iscur;
    }
    public Integer getStart() {
        return start;
    }
    public void setStart(Integer start) {
        this.start = start;
    }
    public Integer getEnd() {
        return end;
    }
    public void setEnd(Integer end) {
        this.end = end;
    }
    public Date getUseTime() {
        return useTime;
    }
    public void setUseTime(Date useTime) {
        this.useTime = useTime;
    }
    public String getRecord() {
        return record;
    }
    public void setRecord(String record) {
        this.record = record;
    }
    public Integer getAdjustment() {
        return adjustment;
    }
    public void setAdjustment(Integer adjustment) {
        this.adjustment = adjustment;
    }
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getOrecord() {
		return orecord;
	}
	public void setOrecord(String orecord) {
		this.orecord = orecord;
	}
    
}
