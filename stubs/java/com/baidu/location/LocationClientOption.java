// Stand-in for the Baidu Location SDK (the fix comes from Android's LocationManager): the options; the coordinate type,
// mode and direction are not used (the device's own coordinates are given).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	boolean openGps, needAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	// under 1000 ms: one fix only
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
