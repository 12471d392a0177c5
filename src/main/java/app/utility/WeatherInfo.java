/*
 * Holds one weather report: current conditions as package-visible fields, plus five ForecastItem
 * slots kept both as named fields and in an index-ordered list. Values are filled through
 * protected setters, so only code in this package or a subclass can write them. Unset strings read
 * as empty, numbers as zero, and the bitmaps and Address as null. Setting a condition code also
 * rebuilds the matching icon URL.
 */
package app.utility;

import android.graphics.Bitmap;
import android.location.Address;

import java.util.ArrayList;
import java.util.List;

// Holds weather information
public class WeatherInfo {

    /**
     * An inner, non-static class, so each item belongs to a WeatherInfo instance; all five here
     * are created by its field initializers.
     */
    public class ForecastItem {
        private String iconUrl;
        private Bitmap icon;
        private String date;
        private String day;
        private String text;
        private int code;
        private int high;
        private int low;

        protected void setIcon(Bitmap icon) {
            this.icon = icon;
        }

        protected void setDay(String day) {
            this.day = day;
        }

        protected void setText(String text) {
            this.text = text;
        }

        /**
         * Keeps iconUrl in step with the code by inserting the code before the .gif suffix, so
         * code 12 gives a URL ending in 12.gif. This is the only place an item's iconUrl is
         * assigned.
         */
        protected void setCode(int code) {
            this.code = code;
            iconUrl = "http://l.yimg.com/a/i/us/we/52/" + code + ".gif";
        }

        protected void setHigh(int high) {
            this.high = high;
        }

        protected void setLow(int low) {
            this.low = low;
        }

        /**
         * Null until setCode has been called.
         */
        public String getIconUrl() {
            return iconUrl;
        }

        protected void setDate(String date) {
            this.date = date;
        }

    }

    String city = "";
    String region = "";
    String country = "";
    String wind = "";
    String description = "";
    String sunrise = "";
    String sunset = "";
    String windDirection = "";
    String windSpeed = "";
    String pressure = "";
    String visibility = "";
    String dateline = "";
    String humidity = "";
    String forecastDay = "";
    String dayOfWeek = "";
    String highTemp = "";
    String lowTemp = "";
    String title = "";
    String link = "";
    int conditionCode = 0;
    String imageTag = "";
    int temperature = 0;
    String iconUrl = "";
    Bitmap icon = null;
    String lastUpdated = "";
    /**
     * Field initializers run before the constructor body, so these five items already exist when
     * the list is built.
     */
    ForecastItem today = new ForecastItem();
    ForecastItem tomorrow = new ForecastItem();
    ForecastItem dayAfterTomorrow = new ForecastItem();
    ForecastItem day3 = new ForecastItem();
    ForecastItem day4 = new ForecastItem();

    Address location = null;

    private List<ForecastItem> forecasts = null;

    //Lets all the 5 days forecasts be easily indexable by 0 index
    public WeatherInfo() {
        // Index 0 is today and index 4 is day4. The list and the named fields refer to the same
        // objects, so a change made through one is seen through the other.
        forecasts = new ArrayList<ForecastItem>();
        forecasts.add(today);
        forecasts.add(tomorrow);
        forecasts.add(dayAfterTomorrow);
        forecasts.add(day3);
        forecasts.add(day4);
    }

    /**
     * Returns the field itself, so callers see later setter changes and can alter the list's
     * contents.
     */
    public List<ForecastItem> getForecasts() {
        return forecasts;
    }

    protected void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getConditionCode() {
        return conditionCode;
    }

    /**
     * Like ForecastItem.setCode, this rebuilds iconUrl from the new code; the top-level iconUrl
     * starts empty rather than null.
     */
    protected void setConditionCode(int conditionCode) {
        this.conditionCode = conditionCode;
        iconUrl = "http://l.yimg.com/a/i/us/we/52/" + conditionCode + ".gif";
    }

    public int getTemperature() {
        return temperature;
    }

    protected void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    protected void setCity(String city) {
        this.city = city;
    }

    protected void setRegion(String region) {
        this.region = region;
    }

    protected void setCountry(String country) {
        this.country = country;
    }

    protected void setWind(String wind) {
        this.wind = wind;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    protected void setSunset(String sunset) {
        this.sunset = sunset;
    }

    protected void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    protected void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    protected void setPressure(String pressure) {
        this.pressure = pressure;
    }

    protected void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    protected void setDateline(String dateline) {
        this.dateline = dateline;
    }

    protected void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    protected void setForecastDay(String day) {
        this.forecastDay = day;
    }

    protected void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    protected void setHighTemp(String highTemp) {
        this.highTemp = highTemp;
    }

    protected void setLowTemp(String lowTemp) {
        this.lowTemp = lowTemp;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected void setLink(String link) {
        this.link = link;
    }

    protected void setImageTag(String imageTag) {
        this.imageTag = imageTag;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    protected void setIcon(Bitmap icon) {
        this.icon = icon;
    }


    /**
     * Public, unlike the other setters, so code outside the package can attach the Address.
     */
    public void setLocation(Address location) {
        this.location = location;
    }

}
