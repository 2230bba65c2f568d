package com.nd.pad.iclassroom.subjectivity.entity;

/**
 * The id of a saved answer to delete.
 */
public class DeleteData extends WriteShow {
}
