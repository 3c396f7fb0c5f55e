/*
 * Declares an empty class with no fields or methods.
 */
package io.xlink.home.entity;

public class UserProps {
}
