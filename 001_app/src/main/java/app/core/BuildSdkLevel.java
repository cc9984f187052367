/*
 * Caches SDK_INT at class load, using the same reflective lookup as BuildSdkInt. sdkLevel is null
 * when the class or field is missing, the value is not an Integer, or it is not positive.
 */
package app.core;

public abstract class BuildSdkLevel {

   public static final Integer sdkLevel = BuildSdkLevel.readSdkLevel();


   private static Integer readSdkLevel() {
      Integer found;
      try {
         Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get((Object)null);
         found = value instanceof Integer?(Integer)value:null;
      } catch (Throwable e) {
         found = null;
      }

      Integer result = found;
      if(found != null) {
         result = found.intValue() > 0?found:null;
      }

      return result;
   }
}
