// Stand-in for the Baidu location SDK's LocationClientOption: of the options set, only whether an
// address is wanted changes what the stand-in LocationClient reports.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving
	}

	boolean needAddress;

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/**
	 * Ignored; Baidu's SDK reports positions in this coordinate system.
	 */
	public void setCoorType(String coorType) {
	}

	public void setTimeOut(int timeOut) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setProdName(String prodName) {
	}
}
