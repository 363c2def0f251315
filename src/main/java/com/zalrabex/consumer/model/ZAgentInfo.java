/*
 * Defines an empty class with no fields, no methods and only the default constructor.
 */
package com.zalrabex.consumer.model;

public class ZAgentInfo {
}
