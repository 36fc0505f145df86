// Stand-in for xUtils3's org.xutils.http.request.UriRequest: the finished request handed to ResponseParser.checkResponse.
package org.xutils.http.request;

public class UriRequest {
}
