/*
 * Holder, with no setters, for one weather reading: location, current temperature, condition code
 * and text, forecast low and high, and the update time, all kept as strings.
 */
package net.sylavel.shake.kia.clockwidget.model;

public class Weather {
	private String address;

	// Current condition
	private String temp, code, text;

	// Forecast
	private String low, high;

	private String lastUpdateTime;

	/**
	 * These placeholder values match the defaults WeatherPrefs returns for unset keys.
	 */
	public Weather() {
		address = "";

		temp = "0";
		code = "3200";
		text = "-";

		low = "0";
		high = "0";

		lastUpdateTime = "-";

	}

	// 주소명, 기온, 날씨 코드, 날씨 텍스트, 최저기온, 최고기온, 최종 업데이트 시간으로 구성
	public Weather(String address, String temp, String code, String text,
			String low, String high, String lastUpdateTime) {
		this.address = address;
		this.temp = temp;
		this.code = code;
		this.text = text;
		this.low = low;
		this.high = high;
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Keeps the last two space-separated words and ensures one leading space, so "Seoul Gangnam-gu
	 * Yeoksam-dong " becomes " Gangnam-gu Yeoksam-dong"; split drops the trailing empty piece, and
	 * an empty address gives "-".
	 */
	public String getShortAddress() {
		String shortAddress;

		if ("".equals(this.address)) {
			shortAddress = "-";
		} else {
			String[] words = this.address.split(" ");
			if (words.length > 1) {
				shortAddress = words[words.length - 2] + " "
						+ words[words.length - 1];
			} else {
				shortAddress = words[0];
			}

			String first = shortAddress.substring(0, 1);
			if (!first.equals(" ")) {
				shortAddress = " " + shortAddress;
			}
		}

		return shortAddress;
	}

	public String getTemp() {
		return this.temp;
	}

	public String getCode() {
		return this.code;
	}

	public String getText() {
		return this.text;
	}

	public String getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	public String getLow() {
		return this.low;
	}

	public String getHigh() {
		return this.high;
	}
}
