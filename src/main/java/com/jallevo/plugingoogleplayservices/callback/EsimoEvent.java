/*
 * Declares callbacks for a finished login's access token and a returned email.
 */
package com.jallevo.plugingoogleplayservices.callback;

/**
 * Declare events
 */
public interface EsimoEvent {
    void OnLoginCompleted(String accessToken);
    void OnReturnEmail(String email);
}
