package com.taltator.addapptr;

/**
 * Object containing the details of a banner load error.
 */
public final class BannerRequestError {
  private final String message;

  /**
   * Only code in this package can create it; the message is stored unchecked.
   */
  BannerRequestError(String message) {
    this.message = message;
  }

  /**
   * Obtains the error message produced while loading the banner.
   *
   * @return the message
   */
  public String getMessage() {
    return message;
  }
}
