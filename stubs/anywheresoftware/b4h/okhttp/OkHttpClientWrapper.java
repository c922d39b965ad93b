// Stand-in for the B4A OkHttp library class OkHttpClientWrapper (with OkHttpRequest and OkHttpResponse),
// written from the app's call sites (httputils2service, httpjob). Requests run on com.squareup.okhttp3:okhttp.
package anywheresoftware.b4h.okhttp;

import anywheresoftware.b4a.BA;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpClientWrapper {
    private OkHttpClient client;
    private String eventName;

    public void Initialize(String eventName) {
        this.eventName = eventName;
        client = new OkHttpClient();
    }

    public boolean IsInitialized() {
        return client != null;
    }

    public void Execute(BA ba, OkHttpRequest request, int taskId) {
        send(ba, request.build(), taskId);
    }

    /** Sends the request with basic authentication. */
    public void ExecuteCredentials(BA ba, OkHttpRequest request, int taskId, String user, String password) {
        // This stub always sends a basic Authorization header up front; B4A's ExecuteCredentials
        // instead answers the server's authentication challenge and also handles digest
        // authentication.
        Request r = request.build().newBuilder().header("Authorization", Credentials.basic(user, password)).build();
        send(ba, r, taskId);
    }

    private void send(final BA ba, Request request, final int taskId) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                raise(ba, taskId, "responseerror", new OkHttpResponse(null, ""), e.toString(), -1, taskId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    raise(ba, taskId, "responsesuccess", new OkHttpResponse(response, ""), taskId);
                    return;
                }
                String text = "";
                try (ResponseBody body = response.body()) {
                    if (body != null)
                        text = body.string();
                } catch (IOException e) {
                    // the status code still reports the error
                }
                String reason = response.message().isEmpty() ? "HTTP " + response.code() : response.message();
                raise(ba, taskId, "responseerror", new OkHttpResponse(response, text), reason, response.code(), taskId);
            }
        });
    }

    private void raise(BA ba, int taskId, String event, Object... params) {
        if (eventName != null && eventName.length() > 0)
            ba.raiseEventFromDifferentThread(this, null, taskId, eventName + "_" + event, false, params);
    }

    /** A request built by the app's httpjob. */
    public static class OkHttpRequest {
        private String url;
        private byte[] body;

        public void InitializeGet(String url) {
            this.url = url;
            body = null;
        }

        public void InitializePost2(String url, byte[] data) {
            this.url = url;
            body = data;
        }

        Request build() {
            Request.Builder b = new Request.Builder().url(url);
            if (body != null)
                b.post(RequestBody.create(body, MediaType.parse("application/octet-stream")));
            return b.build();
        }
    }

    /** The reply handed to ResponseSuccess / ResponseError. */
    public static class OkHttpResponse {
        private final Response response;
        private final String errorText;

        OkHttpResponse(Response response, String errorText) {
            this.response = response;
            this.errorText = errorText;
        }

        /** The body of an error reply, "" if there is none. */
        public String getErrorResponse() {
            return errorText;
        }

        public void Release() {
            if (response != null)
                response.close();
        }

        /** Copies the body to out on a background thread, then raises prefix_streamfinish(success, taskId). */
        public void GetAsynchronously(final BA ba, final String prefix, final OutputStream out, final boolean close, final int taskId) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    try (InputStream in = response.body().byteStream()) {
                        in.transferTo(out);
                        out.flush();
                        if (close)
                            out.close();
                        success = true;
                    } catch (Exception e) {
                        ba.setLastException(e);
                        if (close)
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                    } finally {
                        response.close();
                    }
                    if (prefix != null && prefix.length() > 0)
                        ba.raiseEventFromDifferentThread(OkHttpResponse.this, null, taskId, prefix + "_streamfinish", false,
                                new Object[] {success, taskId});
                }
            }).start();
        }
    }
}
