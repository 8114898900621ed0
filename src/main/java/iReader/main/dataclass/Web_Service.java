/*
 * Value holder for one download server. Percent and URL are overloaded: with an argument they set
 * the field, without one they return it.
 */
package iReader.main.dataclass;

/**
 * 下载服务器: 地址, 权重(百分比), 以及在随机区间中的位置 [RangeMin, RangeMax)
 */
public class Web_Service {
	private int iID = 0;
	private int iPercent = 0;
	private String sURL = "";
	private int iRangemin = 0;
	private int iRangemax = 0;

	public void ID(int id) {
		iID = id;
	}

	public void Percent(int iPer) {
		iPercent = iPer;
	}

	public int Percent() {
		return iPercent;
	}

	public void URL(String s) {
		sURL = s;
	}

	public String URL() {
		return sURL;
	}

	public void SetRangemin(int i) {
		iRangemin = i;
	}

	public int RangeMin() {
		return iRangemin;
	}

	public void SetRangemax(int i) {
		iRangemax = i;
	}

	public int RangeMax() {
		return iRangemax;
	}
}
