package app.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class WeatherInfoTest {

    @Test
    public void iconUrlsFollowTheCodesAndForecastsAreIndexedByDay() {
        WeatherInfo info = new WeatherInfo();
        assertEquals("", info.getIconUrl());
        info.setConditionCode(32);
        assertEquals(32, info.getConditionCode());
        assertEquals("http://l.yimg.com/a/i/us/we/52/32.gif", info.getIconUrl());

        WeatherInfo.ForecastItem today = info.getForecasts().get(0);
        assertSame(info.today, today);
        assertSame(info.day4, info.getForecasts().get(4));
        assertNull(today.getIconUrl());
        today.setCode(11);
        assertEquals("http://l.yimg.com/a/i/us/we/52/11.gif", today.getIconUrl());
    }
}
