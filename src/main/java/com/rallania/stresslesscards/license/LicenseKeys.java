/*
 * Joins the three static string parts, in order one, two, three, into a single key.
 */
package com.rallania.stresslesscards.license;

public class LicenseKeys {
    static String keyPart1 = "YOUR_LICENSE_KEY_PART_1";
    static String keyPart2 = "YOUR_LICENSE_KEY_PART_2";
    static String keyPart3 = "YOUR_LICENSE_KEY_PART_3";

    public static String getKey() {
        return keyPart1 + keyPart2 + keyPart3;
    }

}
