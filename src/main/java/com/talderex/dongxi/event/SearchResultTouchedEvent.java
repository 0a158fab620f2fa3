/*
 * Empty marker event: subscribers get the signal from its type alone.
 */
package com.talderex.dongxi.event;

public class SearchResultTouchedEvent {

}
