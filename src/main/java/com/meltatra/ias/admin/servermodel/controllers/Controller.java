package com.meltatra.ias.admin.servermodel.controllers;

/**
 * The operations of a server model element beyond its attributes.
 */
public interface Controller {
}
