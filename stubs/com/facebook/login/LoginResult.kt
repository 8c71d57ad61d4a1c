// Stand-in for Facebook login's result (sign-in service, not served here).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
