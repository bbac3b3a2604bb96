/*
 * Implements HttpClient's ResponseHandler so that client.execute(request, handler) returns the
 * body as a string.
 */
package cn.fendelia.mobile.test.business.impl.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * 把响应体读成字符串：状态码300及以上时抛出HttpResponseException（同BasicResponseHandler），
 * 响应未声明字符集时按UTF-8解码，中文内容不会乱码。
 */
public class AdvancedResponseHandler implements ResponseHandler<String> {

	@Override
	public String handleResponse(HttpResponse response) throws IOException {
		StatusLine statusLine = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		if (statusLine.getStatusCode() >= 300) {
			// Consuming the body before throwing releases the connection for the next request.
			EntityUtils.consume(entity);
			throw new HttpResponseException(statusLine.getStatusCode(),
					statusLine.getReasonPhrase());
		}
		// UTF-8 is only the fallback, and a charset declared in Content-Type still wins; a
		// response without a body yields null.
		return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	}
}
