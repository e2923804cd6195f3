/*
 * Handles DN responses with the shared token response handling, for a UserDNService.
 */
package app.sync;

import com.zenlaro.client.android.services.UserDNService;

public class DnResponseHandler extends AuthTokenResponseHandler {
    public DnResponseHandler(UserDNService service) {
        super(service);
    }
}
