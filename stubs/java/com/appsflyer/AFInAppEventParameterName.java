// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName: event value keys.
package com.appsflyer;

public interface AFInAppEventParameterName {
    String CONTENT_ID = "af_content_id";
    String CURRENCY = "af_currency";
    String REVENUE = "af_revenue";
}
