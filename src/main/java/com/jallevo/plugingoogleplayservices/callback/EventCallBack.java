package com.jallevo.plugingoogleplayservices.callback;

/**
 * Callback interface
 */
public interface EventCallBack {

}
