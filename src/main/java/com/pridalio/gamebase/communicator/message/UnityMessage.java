package com.pridalio.gamebase.communicator.message;

/**
 * A request from the game's Gamebase plugin: the API (scheme), the game's handle for the reply,
 * its arguments (jsonData) and where the reply goes (game object and method).
 */
public class UnityMessage {
    public String scheme;
    public int handle;
    public String jsonData;
    public String extraData;
    public String gameObjectName;
    public String requestMethodName;
    public String responseMethodName;
}
