package com.brilavan.core.util;

public final class R
{
  /**
   *  Hide the contstructor
   */
  private R()
  {

  }

}
