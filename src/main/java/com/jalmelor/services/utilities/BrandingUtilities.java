/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalmelor.services.utilities;

public class BrandingUtilities
{
}
