package com.brivorix.android;

import android.content.Context;
import android.content.Intent;

/**
 * Defines a service for every chart that is to be accessible from a list.
 */
public interface IDemoChart {
  /** The key for the demo name. */
  String NAME = "name";
  /** The key for the demo description. */
  String DESC = "desc";

  /**
   * Returns the chart name.
   * 
   * @return the chart name
   */
  String getName();

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  String getDesc();

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);
}
