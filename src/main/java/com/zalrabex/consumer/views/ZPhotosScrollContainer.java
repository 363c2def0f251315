package com.zalrabex.consumer.views;

public class ZPhotosScrollContainer {
}
