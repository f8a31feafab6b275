/*
 * Persists one message row through ORMLite in the table named by TBNAME, with each annotated field
 * a column and id filled in by the database when a row is created. Beyond the getters and setters,
 * the class defines value equality over all fifteen fields, with hashCode built from the same
 * fields so the two agree, plus a toString for logging. Because id takes part in equality, a copy
 * that has not been created in the database yet, with id still 0, never equals the stored row it
 * mirrors.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Message.TBNAME)
public class Message extends BaseBean {
	
	/**
	 * 数据表名
	 */
	public static final String TBNAME = "message";
	@DatabaseField
	private int classification;
	
	@DatabaseField
	private String content;
	
	@DatabaseField
	private int contentStatus;
	
	@DatabaseField
	private String createTime;
	
	@DatabaseField
	private int crowd;
	
	@DatabaseField
	private String description;
	
	/**
	 * With generatedId, ORMLite writes the database-assigned key back into this field after a
	 * create, so it stays 0 until the first insert.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	private int mechanism;
	
	@DatabaseField
	private String pic;
	
	@DatabaseField
	private int status;
	
	@DatabaseField
	private String title;
	
	@DatabaseField
	private int type;
	
	@DatabaseField
	private String updateTime;
	
	@DatabaseField
	private String url;
	
	@DatabaseField
	private int userId;
	
	/**
	 * Folds each field in with the usual multiplier of 31, in the same order as the checks in
	 * equals. Null strings contribute 0, which matches equals treating two nulls as equal. Every
	 * field is mutable, so calling a setter after the object is placed in a HashSet or used as a
	 * HashMap key leaves it unfindable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + classification;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + contentStatus;
		result = prime * result + ((createTime == null) ? 0 : createTime.hashCode());
		result = prime * result + crowd;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + id;
		result = prime * result + mechanism;
		result = prime * result + ((pic == null) ? 0 : pic.hashCode());
		result = prime * result + status;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + type;
		result = prime * result + ((updateTime == null) ? 0 : updateTime.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + userId;
		return result;
	}
	
	/**
	 * Comparing getClass rather than using instanceof means a subclass instance never equals a
	 * plain Message, even when every field matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Message other = (Message) obj;
		if (classification != other.classification)
			return false;
		// Null-safe string comparison: both null counts as equal, exactly one null fails,
		// otherwise String.equals decides. The same pattern repeats for every string field below.
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (contentStatus != other.contentStatus)
			return false;
		if (createTime == null) {
			if (other.createTime != null)
				return false;
		} else if (!createTime.equals(other.createTime))
			return false;
		if (crowd != other.crowd)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (id != other.id)
			return false;
		if (mechanism != other.mechanism)
			return false;
		if (pic == null) {
			if (other.pic != null)
				return false;
		} else if (!pic.equals(other.pic))
			return false;
		if (status != other.status)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (type != other.type)
			return false;
		if (updateTime == null) {
			if (other.updateTime != null)
				return false;
		} else if (!updateTime.equals(other.updateTime))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (userId != other.userId)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// The id is printed under the label seqid, so search logs for that key rather than for id.
		return "Message [classification=" + classification + ", content=" + content + ", contentStatus=" + contentStatus + ", createTime=" + createTime + ", crowd=" +
				crowd + ", description=" + description + ", seqid=" + id + ", mechanism=" + mechanism + ", pic=" + pic + ", status=" + status + ", title=" + title +
				", type=" + type + ", updateTime=" + updateTime + ", url=" + url + ", userId=" + userId + "]";
	}
	
	/**
	 * ORMLite builds objects through a no-argument constructor when it reads query results, so
	 * this one must stay even if other constructors are added.
	 */
	public Message() {
		
	}
	
	public int getClassification() {
		return classification;
	}
	
	public void setClassification(int classification) {
		this.classification = classification;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public int getContentStatus() {
		return contentStatus;
	}
	
	public void setContentStatus(int contentStatus) {
		this.contentStatus = contentStatus;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public int getCrowd() {
		return crowd;
	}
	
	public void setCrowd(int crowd) {
		this.crowd = crowd;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getMechanism() {
		return mechanism;
	}
	
	public void setMechanism(int mechanism) {
		this.mechanism = mechanism;
	}
	
	public String getPic() {
		return pic;
	}
	
	public void setPic(String pic) {
		this.pic = pic;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
}
