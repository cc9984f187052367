/*
 * Immutable weather snapshot with value-style equals, hashCode and toString over all seven fields.
 * city and desc must be non-null, temp, high and low may be null, and humidity and windKmh are
 * plain ints.
 */
package app.core;

public final class WeatherState {
    public final String city;
    public final Integer temp;
    public final String desc;
    public final Integer high;
    public final Integer low;
    public final int humidity;
    public final int windKmh;

    public WeatherState(String city, Integer temp, String desc, Integer high, Integer low, int humidity, int windKmh) {
        LyricHelper.checkParameterNotNull(city, "city");
        LyricHelper.checkParameterNotNull(desc, "desc");
        this.city = city;
        this.temp = temp;
        this.desc = desc;
        this.high = high;
        this.low = low;
        this.humidity = humidity;
        this.windKmh = windKmh;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof WeatherState) {
            WeatherState weatherState = (WeatherState) obj;
            // The nullable Integer fields are compared by value through equalsNullable, so two
            // states with a null temp match on that field.
            if (!LyricHelper.equalsNullable(this.city, weatherState.city)) {
                return false;
            }
            if (!LyricHelper.equalsNullable(this.temp, weatherState.temp)) {
                return false;
            }
            if (!LyricHelper.equalsNullable(this.desc, weatherState.desc)) {
                return false;
            }
            if (!LyricHelper.equalsNullable(this.high, weatherState.high)) {
                return false;
            }
            if (!LyricHelper.equalsNullable(this.low, weatherState.low)) {
                return false;
            }
            if (!(this.humidity == weatherState.humidity)) {
                return false;
            }
            return this.windKmh == weatherState.windKmh;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold over the fields in declaration order, with null Integers
        // adding 0. It hashes exactly the fields that equals compares, which keeps the two
        // consistent.
        int hashCode = this.city.hashCode() * 31;
        Integer num = this.temp;
        int hashCode2 = (hashCode + (num == null ? 0 : num.hashCode())) * 31;
        int hashCode3 = (this.desc.hashCode() + hashCode2) * 31;
        Integer num2 = this.high;
        int hashCode4 = (hashCode3 + (num2 == null ? 0 : num2.hashCode())) * 31;
        Integer num3 = this.low;
        int hashCode5 = (hashCode4 + (num3 != null ? num3.hashCode() : 0)) * 31;
        int hashCode6 = (Integer.hashCode(this.humidity) + hashCode5) * 31;
        return Integer.hashCode(this.windKmh) + hashCode6;
    }

    @Override
    public final String toString() {
        return "WeatherState(city=" + this.city + ", temp=" + this.temp + ", desc=" + this.desc + ", high=" + this.high + ", low=" + this.low + ", humidity=" + this.humidity + ", windKmh=" + this.windKmh + ')';
    }

    /**
     * Defaulting constructor: each set bit in mask replaces an argument. Bit 1 sets city to "", 2
     * sets temp to null, 4 sets desc to "", 32 sets humidity to -1 and 64 sets windKmh to -1,
     * while high and low are always null. For example, mask 3 keeps desc, humidity and windKmh but
     * gives city "" and temp null.
     */
    public WeatherState(String city, Integer temp, String desc, int humidity, int windKmh, int mask) {
        this((mask & 1) != 0 ? "" : city, (mask & 2) != 0 ? null : temp, (mask & 4) != 0 ? "" : desc, null, null, (mask & 32) != 0 ? -1 : humidity, (mask & 64) != 0 ? -1 : windKmh);
    }
}
