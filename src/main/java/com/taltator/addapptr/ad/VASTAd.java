/*
 * Loads a VAST ad by building query parameters, sending a GET request to a subclass-supplied base
 * URL and accepting the XML reply only if it parses and holds at least one Ad element. load builds
 * the map through getParamsMap, which calls the subclass hooks in a fixed order. The request
 * reports back through onGetRequestResponse or onGetRequestError, which store the XML and notify
 * listeners. setRequestParams must be called before load for its values to be included. The report
 * methods let a player forward impressions, viewable impressions and clicks.
 */
package com.taltator.addapptr.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.VASTRequestParameters;
import com.taltator.addapptr.http.GetRequest;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class VASTAd extends Ad implements VASTAdData, GetRequest.GetRequestListener {

    private VASTRequestParameters generalRequestParams;

    private VASTRequestParameters networkSpecificRequestParams;

    /**
     * Set only when a reply passes validation; a failed load leaves it unchanged.
     */
    private String xml;

    @Override
    public final String getXml() {
        return xml;
    }

    public void setRequestParams(VASTRequestParameters generalRequestParams, VASTRequestParameters networkSpecificRequestParams) {
        this.generalRequestParams = generalRequestParams;
        this.networkSpecificRequestParams = networkSpecificRequestParams;
    }

    @Override
    public boolean load(Activity activity, String adParams, BannerSize bannerSize, TargetingInformation targetingInformation) {
        // The base load's return value is ignored, and true here only means the request was
        // created.
        super.load(activity, adParams, bannerSize, targetingInformation);
        try {
            HashMap<String, String> requestParamsMap = getParamsMap(adParams);
            String baseUrl = getBaseUrl();
            // This object is passed as listener, so the outcome arrives later in
            // onGetRequestResponse or onGetRequestError rather than through this return value.
            new GetRequest(baseUrl, requestParamsMap, this);
            return true;
        } catch (IllegalArgumentException e) {
            // A malformed ad parameter string is reported as a load failure and no request is
            // made.
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
    }

    @Override
    public void unloadInternal() {
        // no-op
    }

    /**
     * Puts the SDK specific parameters into the request.
     *
     * @param paramsMap a map of vast ad request parameters in key-value format
     * @param adParamKey the leading part of the ad parameters that is not a key-value pair, or null
     */
    protected abstract void putSDKRequestParameters(Map<String, String> paramsMap, String adParamKey);

    /**
     * Called while building the request parameters, if general request parameters were set.
     *
     * @param paramsMap a map of vast ad request parameters in key-value format
     * @param generalRequestParameters the general request parameters set by {@link #setRequestParams}
     */
    protected abstract void putGeneralRequestParametersMap(Map<String, String> paramsMap,
                                                           VASTRequestParameters generalRequestParameters);

    /**
     * Called first while building the request parameters in the `load` call.
     * You can call `paramsMap.put(...)` here to add any number of values to the request
     * sent to the vendor's baseUrl.
     *
     * @param paramsMap a map of vast ad request parameters in key-value format
     */
    protected abstract void putDefaultRequestParameters(Map<String, String> paramsMap);

    /**
     * @return Return baseUrl passed to `GetRequest` constructor
     */
    protected abstract String getBaseUrl();

    /**
     * Later steps overwrite earlier ones on equal keys: defaults, then pairs parsed from adParams,
     * then the SDK hook, then general params, and finally network-specific params, which win over
     * all.
     */
    protected HashMap<String, String> getParamsMap(String adParams) throws IllegalArgumentException {
        HashMap<String, String> result = new HashMap<String, String>();
        putDefaultRequestParameters(result);

        String adKey = null;
        // An empty string yields no pairs and a null adKey for the SDK hook.
        if (!adParams.isEmpty()) {
            String[] split = adParams.split("&");
            int firstPairIndex = 0;
            // case when just id from ad parameters is passed
            if (!split[0].contains("=")) {
                firstPairIndex = 1;
                adKey = split[0];
            }
            for (int i = firstPairIndex; i < split.length; i++) {
                String pair = split[i];
                String[] keyValue = pair.split("=");
                // A piece such as "w" or "w=" splits into one part and aborts the whole parse; for
                // "a=b=c" only a mapped to b is kept.
                if (keyValue.length < 2) {
                    throw new IllegalArgumentException("Error in ad key, cannot parse: " + pair + " as key-value pair");
                }
                result.put(keyValue[0], keyValue[1]);
            }
        }

        putSDKRequestParameters(result, adKey);

        if (generalRequestParams != null) {
            putGeneralRequestParametersMap(result, generalRequestParams);
        }

        // Applied with putAll last, so these values replace any earlier entry with the same key.
        if (networkSpecificRequestParams != null && networkSpecificRequestParams.getRequestParameters() != null) {
            result.putAll(networkSpecificRequestParams.getRequestParameters());
        }

        return result;
    }

    private Document createXmlDocument(String xml) throws ParserConfigurationException, IOException, SAXException, DOMException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // external entities are not needed for VAST responses
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        StringReader sr = new StringReader(xml);
        InputSource is = new InputSource(sr);

        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(is);
    }

    private boolean validateResponse(String xml) throws IOException, SAXException, ParserConfigurationException, DOMException {
        Document document = createXmlDocument(xml);
        boolean documentContainsAdNodes = documentContainsAdNodes(document);
        if (!documentContainsAdNodes) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "VAST xml not valid: " + xml);
            }
        }

        return documentContainsAdNodes;
    }

    private boolean documentContainsAdNodes(Document document) {
        NodeList adNodes = document.getElementsByTagName("Ad");
        // Only the presence of an Ad element anywhere in the document is checked, not its content
        // or position.
        return adNodes.getLength() > 0;
    }

    protected final String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a string resource, so the literal label is used
        // instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    @Override
    public final void reportImpression() {
        notifyListenerThatAdIsShown();
    }

    @Override
    public final void reportViewableImpression() {
        notifyListenerViewableImpression();
    }

    @Override
    public final void reportClick() {
        notifyListenerThatAdWasClicked();
    }

    @Override
    public final void onGetRequestResponse(String xml) {
        try {
            // A reply without Ad elements and one that fails to parse both end as a load failure,
            // the latter carrying the parser's message.
            if (validateResponse(xml)) {
                this.xml = xml;
                notifyListenerThatAdWasLoaded();
            } else {
                notifyListenerThatAdFailedToLoad("Vast xml not valid");
            }
        } catch (DOMException | IOException | SAXException | ParserConfigurationException e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Error parsing VAST response.", e);
            }
            notifyListenerThatAdFailedToLoad(e.getMessage());
        }
    }

    @Override
    public final void onGetRequestError() {
        notifyListenerThatAdFailedToLoad("VAST request error");
    }

    protected final int getRandomValue() {
        Random rand = new Random();
        // Returns a value from 0 to Integer.MAX_VALUE - 1, never negative, using a new Random on
        // each call.
        return rand.nextInt(Integer.MAX_VALUE);
    }
}
