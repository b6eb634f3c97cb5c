/*
 * Builds an HMAC-SHA1 request signature: generateSignature upper-cases the method, ends the URI
 * with "/", sorts the query via sortQueryString, joins the parts with "@" and passes the message
 * and secret key to encode, which returns Base64 text.
 */
package io.github.ixsatix.open.util;

import io.github.ixsatix.open.constant.CommonConstant;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public final class SignatureGenerator {

    private SignatureGenerator() {
    }

    public static String generateSignature(String method, String uri, String secretKey, String requestBody, String queryString, String time) throws Exception {
        method = method.toUpperCase();
        if (!uri.endsWith(CommonConstant.URI_END)) {
            uri = uri + CommonConstant.URI_END;
        }
        String sortedQueryString = sortQueryString(queryString);
        String message = method + CommonConstant.AT + uri + CommonConstant.AT + sortedQueryString + CommonConstant.AT + time;
        // A blank body adds nothing, so null, empty and whitespace-only bodies all sign the same.
        if (StringUtils.isNotBlank(requestBody)) {
            message += CommonConstant.AT + requestBody;
        }
        System.out.println(message);
        return encode(message, secretKey);
    }

    private static String sortQueryString(String queryString) throws UnsupportedEncodingException {
        if (StringUtils.isBlank(queryString)) {
            return "";
        }
        Map<String, String> queryMap = new HashMap<>(16);
        String[] pairs = queryString.split(CommonConstant.SEPARATOR);
        for (String pair : pairs) {
            // Each pair must contain "="; without it idx is -1 and substring throws. Values stay
            // as given, not URL-decoded, and a repeated key keeps only its last value.
            int idx = pair.indexOf(CommonConstant.EQUALS);
            String key = pair.substring(0, idx);
            String value = pair.substring(idx + 1);
            queryMap.put(key, value);
        }
        // TreeMap orders keys by natural String order, so "B" sorts before "a".
        Map<String, String> sortedQuery = new TreeMap<>(queryMap);
        StringBuilder sortedQueryString = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedQuery.entrySet()) {
            sortedQueryString.append(entry.getKey()).append(CommonConstant.EQUALS)
                    .append(entry.getValue()).append(CommonConstant.SEPARATOR);
        }
        if (sortedQueryString.length() > 0 && sortedQueryString.charAt(sortedQueryString.length() - 1) == '&') {
            sortedQueryString.deleteCharAt(sortedQueryString.length() - 1);
        }
        return sortedQueryString.toString();
    }

    public static String encode(String data, String key) throws Exception {
        // getBytes uses the platform default charset for both key and data.
        SecretKeySpec signKey = new SecretKeySpec(key.getBytes(), CommonConstant.ALGORITHM_NAME);
        Mac mac = Mac.getInstance(CommonConstant.ALGORITHM_NAME);
        mac.init(signKey);
        byte[] rawHmac = mac.doFinal(data.getBytes());
        return new String(Base64.encodeBase64(rawHmac));
    }
}
