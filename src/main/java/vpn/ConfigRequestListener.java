package vpn;

import android.content.Context;

/**
 * Runs the request that asks the server for a VPN connection (the config request) and hands its
 * outcome to the VPN connection.
 */
public interface ConfigRequestListener<T> {

    void attachContext(Context context);

    void detachContext();

    void startConfigRequest();

    void stopConfigRequest();

    void retryConfigRequest();

    void successConfigRequest(T response);

    void failConfigRequest(Object errorResponse);

    Object getConfigErrorResponse();

    void setErrorAdditionalInfo(String errorAdditionalInfo);
}
