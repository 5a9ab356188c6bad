/*
 * Carries one news entry inside a special as ten string fields that can travel between Android
 * components as a Parcelable. writeToParcel and CREATOR move nine of them in one fixed order, and
 * specialContentColumn is not among them.
 */
package com.zenbefen.android.factory.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专题中的新闻内容
 */
public class SpecialContent implements Parcelable {
	private String id;
	private String imgUrl;
	private String title;
	private String outlink;
	private String brief;
	private String moduleId;
	private String columnId;
	private String childImgPath;
	private String content_fromid;
	/**
	 * Set only through its setter; it does not survive parceling.
	 */
	private String specialContentColumn;

	public String getChildImgPath() {
		return childImgPath;
	}

	public void setChildImgPath(String imgPath) {
		this.childImgPath = imgPath;
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are in the parcel.
		return 0;
	}

	public String getBrief() {
		return brief;
	}

	public String getColumnId() {
		return columnId;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getOutlink() {
		return outlink;
	}

	public String getSpecialContentColumn() {
		return specialContentColumn;
	}

	public String getTitle() {
		return title;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public void setSpecialContentColumn(String specialContentColumn) {
		this.specialContentColumn = specialContentColumn;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static final Parcelable.Creator<SpecialContent> CREATOR = new Creator<SpecialContent>() {
		@Override
		public SpecialContent createFromParcel(Parcel source) {
			// Reads the strings back through the setters in exactly the order writeToParcel wrote
			// them; specialContentColumn stays null on the rebuilt object.
			SpecialContent sc = new SpecialContent();
			sc.setId(source.readString());
			sc.setImgUrl(source.readString());
			sc.setTitle(source.readString());
			sc.setOutlink(source.readString());
			sc.setBrief(source.readString());
			sc.setModuleId(source.readString());
			sc.setColumnId(source.readString());
			sc.setChildImgPath(source.readString());
			sc.setContent_fromid(source.readString());
			return sc;
		}

		@Override
		public SpecialContent[] newArray(int size) {
			return new SpecialContent[size];
		}
	};

	public String getContent_fromid() {
		return content_fromid;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, imgUrl, title, outlink, brief, moduleId, columnId, childImgPath,
		// content_fromid; a new field must be added at the same position in both methods, or every
		// later value lands in the wrong field.
		dest.writeString(id);
		dest.writeString(imgUrl);
		dest.writeString(title);
		dest.writeString(outlink);
		dest.writeString(brief);
		dest.writeString(moduleId);
		dest.writeString(columnId);
		dest.writeString(childImgPath);
		dest.writeString(content_fromid);
	}
}
