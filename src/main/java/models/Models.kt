package models

import java.io.Serializable

// Content travels in fragment arguments, so it is Serializable.
class Content(
  private val id: Int?, private val title: String, private val text: String, private val views: Int
) : Serializable {
  fun a() = id
  fun b() = title
  fun c() = text
  fun d() = views
}

class Category(private val name: String, private val contents: List<Content>) {
  fun b() = name
  fun c() = contents
}

class Categories(private val categories: List<Category>) {
  fun a() = categories
}

class Station(private val name: String, private val stream: String, private val image: String) {
  fun c() = name
  fun d() = stream
  fun e() = image
}
