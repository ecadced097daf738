package com.book.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable with no declared serialVersionUID, so any field change alters the default stream
 * id.
 */
public class SavedUnderline implements Serializable {

    private Long savedUnderlineId;  //转存的划线记录id
    private Long underLineId;        //对应有划线记录的id
    /**
     * This pair exposes the property "ounderLineId". SavedUR's getOUnderlineId exposes
     * "OUnderlineId", which differs in case, so copying by name will not pair them.
     */
    private Long ounderLineId;
    private Long chapterId;         //对应的章节id
    /**
     * Neither count is checked against the other, and both may be null.
     */
    private Integer startCount;     //划线序列起始值
    private Integer endCount;       //划线序列结束值
    /**
     * Both Date fields are stored and returned by reference, so mutating a returned Date changes
     * this bean.
     */
    private Date addTime;           //加线时间
    private Date savedTime;         //转存时间

    /**
	 * @return the ounderLineId
	 */
	public Long getOunderLineId() {
		return ounderLineId;
	}
	/**
	 * @param ounderLineId the ounderLineId to set
	 */
	public void setOunderLineId(Long ounderLineId) {
		this.ounderLineId = ounderLineId;
	}
    /**
     * @return the savedUnderlineId
     */
    public Long getSavedUnderlineId() {
        return savedUnderlineId;
    }
    /**
     * @param savedUnderlineId the savedUnderlineId to set
     */
    public void setSavedUnderlineId(Long savedUnderlineId) {
        this.savedUnderlineId = savedUnderlineId;
    }
    /**
     * @return the underLineId
     */
    public Long getUnderLineId() {
        return underLineId;
    }
    /**
     * @param underLineId the underLineId to set
     */
    public void setUnderLineId(Long underLineId) {
        this.underLineId = underLineId;
    }
    /**
     * @return the chapterId
     */
    public Long getChapterId() {
        return chapterId;
    }
    /**
     * @param chapterId the chapterId to set
     */
    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }
    /**
     * @return the startCount
     */
    public Integer getStartCount() {
        return startCount;
    }
    /**
     * @param startCount the startCount to set
     */
    public void setStartCount(Integer startCount) {
        this.startCount = startCount;
    }
    /**
     * @return the endCount
     */
    public Integer getEndCount() {
        return endCount;
    }
    /**
     * @param endCount the endCount to set
     */
    public void setEndCount(Integer endCount) {
        this.endCount = endCount;
    }
    /**
     * @return the addTime
     */
    public Date getAddTime() {
        return addTime;
    }
    /**
     * @param addTime the addTime to set
     */
    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }
    /**
     * @return the savedTime
     */
    public Date getSavedTime() {
        return savedTime;
    }
    /**
     * @param savedTime the savedTime to set
     */
    public void setSavedTime(Date savedTime) {
        this.savedTime = savedTime;
    }

}
