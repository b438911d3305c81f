// Stand-in for the Microsoft Speech SDK's ServicePropertyChannel (plain).
package com.microsoft.cognitiveservices.speech;

public enum ServicePropertyChannel {
    UriQueryParameter
}
