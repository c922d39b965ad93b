package com.callaren.bubbler.lite;

/** Named only as a field type by the other modules. */
public class settingscommunication {
}
