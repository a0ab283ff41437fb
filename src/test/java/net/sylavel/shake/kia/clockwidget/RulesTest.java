/*
 * Pins two pure rules without a device: how Weather shortens an address and which resources
 * out-of-range condition codes map to.
 */
package net.sylavel.shake.kia.clockwidget;

import static org.junit.Assert.assertEquals;

import net.sylavel.shake.kia.clockwidget.model.Weather;
import net.sylavel.shake.kia.clockwidget.weather.WeatherFetcher;

import org.junit.Test;

public class RulesTest {

	private static String shortAddress(String address) {
		return new Weather(address, "0", "3200", "-", "0", "0", "-").getShortAddress();
	}

	@Test
	public void shortAddressKeepsTheLastTwoWordsBehindOneSpace() {
		// Per these cases the result is a space plus the last two words at most, surrounding
		// blanks dropped, while an empty address gives a dash.
		assertEquals("-", shortAddress(""));
		assertEquals(" Seoul", shortAddress("Seoul"));
		assertEquals(" 중구 명동", shortAddress("서울특별시 중구 명동 "));
		assertEquals(" 명동", shortAddress(" 명동"));
	}

	@Test
	public void unknownConditionCodesAreNotAvailable() {
		assertEquals(R.drawable.ic_na, WeatherFetcher.getIconRes(3200));
		assertEquals(R.drawable.ic_na, WeatherFetcher.getIconRes(48));
		assertEquals(R.drawable.ic_storm, WeatherFetcher.getIconRes(47));
		assertEquals(R.string.cond_3200, WeatherFetcher.getConditionRes(-1));
		assertEquals(R.string.cond_47, WeatherFetcher.getConditionRes(47));
	}
}
