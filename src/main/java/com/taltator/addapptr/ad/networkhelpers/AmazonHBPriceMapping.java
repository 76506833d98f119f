/*
 * Loads a CSV asset that maps Amazon price-point keys to numeric prices into two static maps, and
 * looks prices up in them. init must run before getPrice returns anything but 0, and it does
 * nothing when the Amazon SDK is absent. In each data row, column 1 is the price, column 2 keys
 * the plain map and column 3 keys the encoded map. getPrice checks the encoded map first, then the
 * plain one, and falls back to 0.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.content.Context;
import android.util.Log;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.SupportedNetworks;
import com.taltator.addapptr.module.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class AmazonHBPriceMapping {
    /**
     * Filled only by init. A second init puts the same keys again, and a later row with a repeated
     * key overwrites the earlier one.
     */
    private static final Map<String, Double> pricePoints;
    private static final Map<String, Double> encodedPricePoints;
    private static final String MAPPING_FILENAME = "AmazonHBPricePoints.csv";

    static {
        encodedPricePoints = new HashMap<>();
        pricePoints = new HashMap<>();
    }

    public static void init(Context context) {
        if (!SupportedNetworks.hasSDKForNetwork(AdNetwork.AMAZONHB)) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(AmazonHBPriceMapping.class, "AmazonHB library not available, will not try to parse price points csv.");
            }
            return;
        }
        // if file is not exist,will throw FileNotFoundException
        try (InputStream is = context.getAssets().open(MAPPING_FILENAME)) {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            // Skip the header line.
            reader.readLine();
            while ((line = reader.readLine()) != null) {
                // A row with fewer than four columns, or a price that is not a number, throws into
                // the generic catch below and stops parsing; rows read before it stay in the maps.
                String[] parsed = line.split(",");
                pricePoints.put(parsed[2], Double.valueOf(parsed[1]));
                encodedPricePoints.put(parsed[3], Double.valueOf(parsed[1]));
            }

        } catch (FileNotFoundException ex) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AmazonHBPriceMapping.class, MAPPING_FILENAME + " file not found. All Amazon bids will be treated as 0.00 USD bids.");
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(AmazonHBPriceMapping.class, "Error parsing mapping csv", e);
            }
        }
    }

    /**
     * If a key is in both maps, the encoded entry wins. A null key simply misses in HashMap and
     * yields 0.
     */
    public static double getPrice(String rawPrice) {
        Double price = encodedPricePoints.get(rawPrice);
        if (price != null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(AmazonHBPriceMapping.class, "Found price:" + price + " for key:" + rawPrice + " in encoded price points map.");
            }
            return price;
        }

        price = pricePoints.get(rawPrice);
        if (price != null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(AmazonHBPriceMapping.class, "Found price:" + price + " for key:" + rawPrice + " in price points map.");
            }
            return price;
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(AmazonHBPriceMapping.class, "Failed to find price mapping for key: " + rawPrice);
        }
        return 0;
    }

}
