/*
 * Handles user auth responses with the shared token response handling, for a UserAuthService.
 */
package app.sync;

import com.zenlaro.client.android.services.UserAuthService;

public class UserAuthResponseHandler extends AuthTokenResponseHandler {
    public UserAuthResponseHandler(UserAuthService service) {
        super(service);
    }
}
